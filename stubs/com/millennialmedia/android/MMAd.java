// Stand-in for the Millennial Media SDK's MMAd: an ad placement.
package com.millennialmedia.android;

public interface MMAd {
}
