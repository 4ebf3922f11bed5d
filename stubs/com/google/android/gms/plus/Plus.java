// Stand-in for Google Play services' Plus API names (a sign-in service, not rebuilt here).
package com.google.android.gms.plus;

public final class Plus {
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "plus.login";
}
