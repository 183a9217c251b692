package com.elrinix.planningcenteronline.people.profile.contactinfo.events;

/**
 * The carrier picked for the phone number at itemIndex: its key and display name.
 */
public class CarrierSelectedEvent {

    public final String carrier;
    public final String carrierName;
    public final int itemIndex;

    public CarrierSelectedEvent(String carrier, String carrierName, int itemIndex) {
        this.carrier = carrier;
        this.carrierName = carrierName;
        this.itemIndex = itemIndex;
    }

    @Override
    public String toString() {
        return "CarrierSelectedEvent{" +
                "carrier='" + carrier + '\'' +
                ", carrierName='" + carrierName + '\'' +
                ", itemIndex=" + itemIndex +
                '}';
    }
}
