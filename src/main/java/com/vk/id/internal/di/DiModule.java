/*
 * Abstract class whose only member is a no-argument constructor that just calls super.
 */
package com.vk.id.internal.di;

public abstract class DiModule {

    public DiModule() {
        super();
    }
}
