package com.solmeza.healthe100.db;

/**
 * One locally kept blood pressure help text entry of a member: a type key and its text (arg0), keyed by id.
 */
public class LocalBloodPressReadHelp extends LocalReadRecord {
}
