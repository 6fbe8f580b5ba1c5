/*
 * Since the ordinal is the cloud type, reordering or inserting constants changes every stored or
 * compared type.
 */
package com.privenex.common.constants;

/** The kinds of cloud storage; the ordinal is the cloud type. */
public enum EStorageType {
    GoogleDrive, AmazonCloud, Box, DropBox, OneDrive, SugarSync, WebDAV
}
