// Stand-in for the Reveal SDK's ServiceType: which Reveal service is used.
package com.stepleaderdigital.reveal;

public enum ServiceType {
    PRODUCTION,
    SANDBOX
}
