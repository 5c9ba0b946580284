/*
 * Checked, message-only exception that FileUtils catches and logs around FileRequest calls.
 */
package com.welvaren.utils.common.base.exception;

public class FileException extends Exception {

    public FileException(String message) {
        super(message);
    }
}
