/*
 * EventBus payload carrying one search keyword string to subscribers.
 */
package com.qualatra.appstore.utils;

/**
 * EventBus 事件：搜索关键字
 */
public class MessageEvent {

    public String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
