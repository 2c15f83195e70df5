package com.soldalix.bean;

/**
 * The same comment as Comment.
 */
public class Comment1 extends Comment
{
}
