// Stands in for the app's ErrorInfo beside Volley: the punish codes of the class server.
package com.android.volley;

public class ErrorInfo {
    public static final int USER_GAG = 1;
    public static final int USER_BLACKLIST = 2;
}
