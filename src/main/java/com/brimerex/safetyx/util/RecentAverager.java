package com.brimerex.safetyx.util;

/**
 * Placeholder MainActivity keeps as its settings store; only its constructor is ever called.
 */
public class RecentAverager {
}
