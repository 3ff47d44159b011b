package com.velnetro.blecharger;

/**
 * The charger's commands. Each command is one characteristic of the charger's service, named by
 * its short code; deviceType tells for each model id (index = model id - 1) whether the model
 * supports it.
 */
public class ChargerCommands {

    /**
     * The base that follows "4448" + short code in every full UUID. The charger names none of its
     * own, so this is the Bluetooth base UUID.
     */
    private static final String UUID_BASE = "-0000-1000-8000-00805f9b34fb";

    private static final boolean[] ALL_MODELS = {true, true, true, true};

    public enum Commands {
        fa01("fa01", ALL_MODELS),
        fa02("fa02", ALL_MODELS),
        fa03("fa03", ALL_MODELS),
        fa04("fa04", ALL_MODELS),
        fa05("fa05", ALL_MODELS),
        fa06("fa06", ALL_MODELS),
        fa10("fa10", ALL_MODELS),
        fa11("fa11", ALL_MODELS),
        fa12("fa12", ALL_MODELS),
        fa13("fa13", ALL_MODELS),
        fa14("fa14", ALL_MODELS),
        fa15("fa15", ALL_MODELS),
        fa16("fa16", ALL_MODELS),
        fa17("fa17", ALL_MODELS);

        public final String uuid;
        public final boolean[] deviceType;

        Commands(String uuid, boolean[] deviceType) {
            this.uuid = uuid;
            this.deviceType = deviceType;
        }

        /**
         * The command whose full UUID is the given characteristic UUID, or null.
         */
        public static Commands GetCommandByUUID(String uuid) {
            for (Commands cmd : values()) {
                if (GetUUID(cmd.uuid).equalsIgnoreCase(uuid)) {
                    return cmd;
                }
            }
            return null;
        }
    }

    public enum Actions {
        READ, WRITE
    }

    public static String GetUUID(String code) {
        return "4448" + code + UUID_BASE;
    }
}
