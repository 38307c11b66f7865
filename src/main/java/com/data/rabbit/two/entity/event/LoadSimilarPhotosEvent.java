/*
 * An empty marker event carrying no data; only its type matters.
 */
package com.data.rabbit.two.entity.event;

public class LoadSimilarPhotosEvent {


    public LoadSimilarPhotosEvent() {
    }
}
