/*
 * Receives a data model of type T and, for focus or like, a list of user ids with a position.
 */
package com.sk.weichat.view.videopager;

import java.util.List;

public interface VideoInfoView<T> {
    void model(T data);

    void focus(List<String> userIds, int position);

    void like(List<String> userIds, int position);
}
