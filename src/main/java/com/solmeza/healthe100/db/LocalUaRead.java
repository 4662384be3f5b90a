package com.solmeza.healthe100.db;

/**
 * One locally kept uric acid reading entry of a member: a type key and its text (arg0), keyed by id.
 */
public class LocalUaRead extends LocalReadRecord {
}
