// Stand-in for the Tellevik SDK's TellevikObject: the base of business model objects.
package com.tellevik.api;

import java.io.Serializable;

public abstract class TellevikObject implements Serializable {

	private static final long serialVersionUID = 1L;
}
