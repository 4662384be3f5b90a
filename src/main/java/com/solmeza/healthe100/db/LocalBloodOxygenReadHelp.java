package com.solmeza.healthe100.db;

/**
 * One locally kept blood oxygen help text entry of a member: a type key and its text (arg0), keyed by id.
 */
public class LocalBloodOxygenReadHelp extends LocalReadRecord {
}
