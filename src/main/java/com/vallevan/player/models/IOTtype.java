package com.vallevan.player.models;

/**
 * Constant order fixes ordinal(). Append new values at the end if ordinals are ever stored.
 */
public enum IOTtype {
    w_sensor,
    d_sensor//door sensor
    }
