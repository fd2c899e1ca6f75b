// Stand-in for the Millennial Media SDK's MMRequest: the request a view sends.
package com.millennialmedia.android;

public class MMRequest {
}
