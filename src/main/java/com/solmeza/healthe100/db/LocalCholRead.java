package com.solmeza.healthe100.db;

/**
 * One locally kept cholesterol reading entry of a member: a type key and its text (arg0), keyed by id.
 */
public class LocalCholRead extends LocalReadRecord {
}
