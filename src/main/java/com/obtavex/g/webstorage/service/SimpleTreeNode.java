package com.obtavex.g.webstorage.service;

/** A node of a storage's entry tree. */
public class SimpleTreeNode {
}
