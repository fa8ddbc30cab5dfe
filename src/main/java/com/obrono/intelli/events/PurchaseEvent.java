/*
 * Immutable value holder that bundles a success flag, a response string, a long capacity and an
 * add-capacity flag; all four are set once in the constructor and are only read back through the
 * getters.
 */
package com.obrono.intelli.events;

public class PurchaseEvent {
    private boolean success;
    private String response;
    private long capacity;
    private boolean addCapacity;

    public PurchaseEvent(boolean success, String response, long capacity, boolean addCapacity){
        this.success = success;
        this.response = response;
        this.capacity = capacity;
        this.addCapacity = addCapacity;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getResponse() {
        return response;
    }

    public long getCapacity() {
        return capacity;
    }

    public boolean isAddCapacity() {
        return addCapacity;
    }

}
