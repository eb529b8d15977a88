/*
 * Subclasses Received, so subscribers to Received also get every assembled frame.
 */
package com.melvelia.ky.org.scf4a.event;

import com.melvelia.ky.org.connect.EventRead;

/**
 * PackageAssembler 拼好的一帧；它就是 Session 收到的帧。
 */
public class Message extends EventRead.Received {

    public Message(byte[] data) {
        super(data);
    }
}
