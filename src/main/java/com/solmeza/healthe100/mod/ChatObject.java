package com.solmeza.healthe100.mod;

/**
 * An unread chat entry in the local contact cache (LocalHCMod).
 */
public class ChatObject {

}
