package com.obbevel.common.ui;

/**
 * What a grid cell or a figure shows.
 */
public enum View {
    EMPTY, SHADOW,
    BALL_0, BALL_1, BALL_2, BALL_3, BALL_4, BALL_5,
    BONUS_0, BONUS_1, BONUS_2,
    LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4
}
