/*
 * Abstract class with no members, so it declares no state or behavior.
 */
package com.vk.id.internal.di;

public abstract class DiFactory {
}
