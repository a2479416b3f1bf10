package com.galberio.nsio;

/**
 * Receives the informative and error messages of the protocol.
 */
public interface Messager {

    void message(String msg);
}
