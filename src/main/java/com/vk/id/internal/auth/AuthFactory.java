/*
 * Abstract class with no members, so it declares no state or behavior.
 */
package com.vk.id.internal.auth;

public abstract class AuthFactory {
}
