/*
 * Abstract class whose only member is a no-argument constructor that just calls super.
 */
package com.vk.id.storage;

public abstract class StorageModule {

    public StorageModule() {
        super();
    }
}
