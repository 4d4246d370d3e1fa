/*
 * Declares an empty final class with no members, state or behaviour.
 */
package com.cc.membership.auth;

public final class AuthResultBus$$ExternalSyntheticBackportWithForwarding0 {
}
