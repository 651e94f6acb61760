/*
 * Checks JsonConverter on one fixed signed answer. It parses into OpenApiResponse or Map, and any
 * other target must throw. It splits the sign from the signed text, and the tests also check the
 * method and biz_content parameters a request builds from JSON text or from a model object.
 */
package com.tellevik.openapi;

import com.tellevik.api.SignItem;
import com.tellevik.api.TellevikObject;
import com.tellevik.openapi.internal.JsonConverter;
import com.tellevik.openapi.internal.request.DefaultOpenApiRequest;
import com.tellevik.openapi.internal.response.OpenApiResponse;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class JsonConverterTest {
	/**
	 * The sign is the last field, so the signed text is this body with its sign field removed.
	 */
	private static final String BODY = "{\"code\":\"00000\",\"msg\":\"success\",\"data\":{\"id\":\"7\"},\"sign\":\"ab12\"}";

	private final JsonConverter converter = new JsonConverter();

	/**
	 * A model object whose single field id must come out as the same JSON as the text form.
	 */
	static class Order extends TellevikObject {
		String id = "7";
	}

	@Test
	public void toResponseReadsResponseClassesAndMaps() throws Exception {
		OpenApiResponse<?> response = converter.toResponse(BODY, OpenApiResponse.class);
		assertEquals("00000", response.getCode());
		assertEquals("7", ((Map<?, ?>) response.getData()).get("id"));
		assertEquals("ab12", converter.toResponse(BODY, Map.class).get("sign"));
	}

	@Test(expected = RuntimeException.class)
	public void toResponseRefusesOtherTypes() throws Exception {
		converter.toResponse(BODY, String.class);
	}

	@Test
	public void signItemSplitsSignFromSignedText() throws Exception {
		Example.EchoRequest request = new Example.EchoRequest("{}");
		SignItem item = converter.getSignItem(request, BODY);
		assertEquals("ab12", item.getSign());
		// The signed source is BODY without ",\"sign\":\"ab12\"", closed again with a brace.
		assertEquals("{\"code\":\"00000\",\"msg\":\"success\",\"data\":{\"id\":\"7\"}}", item.getSignSourceData());
		// A blank body gives no item at all. A body lacking a sign still gives an item, with a
		// null source or a null sign.
		assertNull(converter.getSignItem(request, " "));
		assertNull(converter.getSignItem(request, "{\"code\":\"00000\"}").getSignSourceData());
		assertNull(converter.getSignItem(request, "{}").getSign());
	}

	@Test
	public void requestCarriesMethodAndBizContent() {
		Map<String, String> params = new Example.EchoRequest("{\"id\":\"7\"}").getBizParams();
		assertEquals("demo.echo", params.get("method"));
		assertEquals("{\"id\":\"7\"}", params.get("biz_content"));
		assertEquals("{\"id\":\"7\"}", new DefaultOpenApiRequest<OpenApiResponse>(new Order()) {}.getBizParams().get("biz_content"));
	}
}
