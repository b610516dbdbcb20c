// Stand-in for the eaglesakura library's JsonModel, written from the app's callers.
package com.eaglesakura.lib.android.game.util;

/**
 * Base of models stored as JSON through their public fields; it adds no property of its own.
 */
public class JsonModel {
}
