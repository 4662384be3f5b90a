package com.solmeza.healthe100.db;

/**
 * One locally kept blood pressure reading entry of a member: a type key and its text (arg0), keyed by id.
 */
public class LocalBloodPressRead extends LocalReadRecord {
}
