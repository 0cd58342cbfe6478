package com.event;

/**
 * 点击声音事件
 */
public class AudioClickEvent {
}
