package com.solmeza.healthe100.db;

/**
 * One locally kept uric acid help text entry of a member: a type key and its text (arg0), keyed by id.
 */
public class LocalUaReadHelp extends LocalReadRecord {
}
