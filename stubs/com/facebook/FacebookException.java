// Stand-in for the Facebook SDK's FacebookException: a failed Facebook operation (never raised
// by the stand-ins).
package com.facebook;

public class FacebookException extends RuntimeException {
}
