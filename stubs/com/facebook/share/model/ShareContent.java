package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK: something to share.
 */
public abstract class ShareContent {
}
