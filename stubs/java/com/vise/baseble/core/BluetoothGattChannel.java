package com.vise.baseble.core;

import com.vise.baseble.common.PropertyType;

import java.util.UUID;

/**
 * STAND-IN for ViseBle's GATT channel: a characteristic of a service, used one way.
 */
public class BluetoothGattChannel {

    private final PropertyType propertyType;
    private final UUID serviceUUID;
    private final UUID characteristicUUID;
    /**
     * This stub keeps the descriptor but gives no getter for it, unlike ViseBle's
     * getDescriptorUUID.
     */
    private final UUID descriptorUUID;

    private BluetoothGattChannel(Builder builder) {
        propertyType = builder.propertyType;
        serviceUUID = builder.serviceUUID;
        characteristicUUID = builder.characteristicUUID;
        descriptorUUID = builder.descriptorUUID;
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public UUID getCharacteristicUUID() {
        return characteristicUUID;
    }

    public static class Builder {
        private PropertyType propertyType;
        private UUID serviceUUID;
        private UUID characteristicUUID;
        private UUID descriptorUUID;

        public Builder setPropertyType(PropertyType propertyType) {
            this.propertyType = propertyType;
            return this;
        }

        public Builder setServiceUUID(UUID serviceUUID) {
            this.serviceUUID = serviceUUID;
            return this;
        }

        public Builder setCharacteristicUUID(UUID characteristicUUID) {
            this.characteristicUUID = characteristicUUID;
            return this;
        }

        public Builder setDescriptorUUID(UUID descriptorUUID) {
            this.descriptorUUID = descriptorUUID;
            return this;
        }

        public BluetoothGattChannel builder() {
            return new BluetoothGattChannel(this);
        }
    }
}
