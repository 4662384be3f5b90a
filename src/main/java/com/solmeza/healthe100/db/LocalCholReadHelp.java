package com.solmeza.healthe100.db;

/**
 * One locally kept cholesterol help text entry of a member: a type key and its text (arg0), keyed by id.
 */
public class LocalCholReadHelp extends LocalReadRecord {
}
