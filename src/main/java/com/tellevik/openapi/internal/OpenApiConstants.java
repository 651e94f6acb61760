/*
 * Holds shared string constants and an enum that pairs each signature algorithm name with an
 * integer code from 0 to 5.
 */
package com.tellevik.openapi.internal;

public class OpenApiConstants {
	public static final String METHOD = "method";
	public static final String CODE_HANDLE_SUCCESS = "00000";
    public static enum SIGN_ALGORITHMS{
    	/** 
    	 *  SHA1WithRSA:SHA1withRSA
    	 *  SHA256withRSA:SHA256withRSA
    	 *  SM3withSM2:SM3withSM2
    	 *  
    	 * 
    	 */  
        SHA1WithRSA("SHA1withRSA",0), 
        SHA256withRSA("SHA256withRSA", 1), 
        SM3withSM2("SM3withSM2", 2),
        HMAC_MD5("HMAC-MD5",3),
        HMAC_SHA256("HMAC-SHA256",4),
        MD5("MD5",5);
  
        // 成员变量  
        private int code;  
        /**
         * The name string as given, which can differ in case from the constant, as SHA1WithRSA
         * holds SHA1withRSA.
         */
        private String value;
  
        // 构造方法  
        private SIGN_ALGORITHMS(String value, int code) {  
            this.code = code;
            this.value = value;
        }  
  
        // 普通方法  
        public int getCode() {  
            return code;  
        }

		public String getValue() {
			return value;
		}  
    }  
}
