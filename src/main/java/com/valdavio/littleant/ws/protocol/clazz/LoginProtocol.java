package com.valdavio.littleant.ws.protocol.clazz;

import com.valdavio.littleant.ws.protocol.JsonProtocol;

/**
 * The first message on a class socket: it names the user and the class. ClazzConnection sends it
 * again on every reconnect.
 */
public class LoginProtocol extends JsonProtocol {
}
