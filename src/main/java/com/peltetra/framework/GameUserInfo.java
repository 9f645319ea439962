package com.peltetra.framework;

/**
 * The game's role info handed to a user plugin. No plugin here reads it.
 */
public class GameUserInfo {
}
