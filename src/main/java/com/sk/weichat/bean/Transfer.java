package com.sk.weichat.bean;

/**
 * The data of a paid member-limit raise. The sheet reads only the reply's result code.
 */
public class Transfer {
}
