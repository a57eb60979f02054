/*
 * Declares the mod's energy-cost options as one NeoForge config spec, built once in a static
 * initializer when the class is first loaded. Each option is a bounded double grouped under the
 * "energy" section. They cover base and per-connection draw for three router tiers, base and
 * per-channel draw for two receiver tiers, and two quantum-link adjustments. Other code reads the
 * public DoubleValue handles, while SPEC is what gets registered with the loader.
 */
package com.valtatia.merouter;

import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.ModConfigSpec.DoubleValue;

public final class MERouterConfig {
    /**
     * Assigned last in the static block, so it exists only after every option below has been
     * defined on the builder.
     */
    public static final ModConfigSpec SPEC;

    public static final DoubleValue ME_ROUTER_ENERGY_PER_CONNECTION;
    public static final DoubleValue DENSE_ME_ROUTER_ENERGY_PER_CONNECTION;
    public static final DoubleValue MYSTIC_ME_ROUTER_ENERGY_PER_CONNECTION;
    public static final DoubleValue ME_ROUTER_BASE_ENERGY;
    public static final DoubleValue DENSE_ME_ROUTER_BASE_ENERGY;
    public static final DoubleValue MYSTIC_ME_ROUTER_BASE_ENERGY;
    public static final DoubleValue QUANTUM_ENERGY_MULTIPLIER;
    public static final DoubleValue QUANTUM_ENERGY_EXTRA;
    public static final DoubleValue ME_RECEIVER_BASE_ENERGY;
    public static final DoubleValue DENSE_ME_RECEIVER_BASE_ENERGY;
    public static final DoubleValue ME_RECEIVER_ENERGY_PER_CHANNEL;
    public static final DoubleValue DENSE_ME_RECEIVER_ENERGY_PER_CHANNEL;

    static {
        var b = new ModConfigSpec.Builder();

        // Every define between this push and the pop lands under the "energy" key, so the file
        // stores, for example, energy.meRouterBaseEnergy.
        b.comment("Energy drawn from the ME network, in AE/t. Shown per device in the ME Controller's network status screen.")
         .push("energy");

        ME_ROUTER_ENERGY_PER_CONNECTION = b
                .comment("ME Router: AE/t per wireless connection (default 4.0)")
                .defineInRange("meRouterEnergyPerConnection", 4.0, 0.0, 1000.0);

        DENSE_ME_ROUTER_ENERGY_PER_CONNECTION = b
                .comment("Dense ME Router: AE/t per wireless connection (default 3.0)")
                .defineInRange("denseMeRouterEnergyPerConnection", 3.0, 0.0, 1000.0);

        MYSTIC_ME_ROUTER_ENERGY_PER_CONNECTION = b
                .comment("Mystic ME Router: AE/t per wireless connection (default 2.0)")
                .defineInRange("mysticMeRouterEnergyPerConnection", 2.0, 0.0, 1000.0);

        // Going by the option descriptions, a plain router with three connections at default
        // settings would draw 10 + 3 × 4 = 22 AE/t.
        ME_ROUTER_BASE_ENERGY = b
                .comment("ME Router: base AE/t (default 10.0)")
                .defineInRange("meRouterBaseEnergy", 10.0, 0.0, 10000.0);

        DENSE_ME_ROUTER_BASE_ENERGY = b
                .comment("Dense ME Router: base AE/t (default 15.0)")
                .defineInRange("denseMeRouterBaseEnergy", 15.0, 0.0, 10000.0);

        MYSTIC_ME_ROUTER_BASE_ENERGY = b
                .comment("Mystic ME Router: base AE/t (default 20.0)")
                .defineInRange("mysticMeRouterBaseEnergy", 20.0, 0.0, 10000.0);

        // The lower bound of 0.0 admits a multiplier of zero, while 1.0 leaves usage unchanged.
        QUANTUM_ENERGY_MULTIPLIER = b
                .comment("Multiplier applied to a router's whole usage (base + connections) while linked with a Quantum Entangled Singularity (default 2.0)")
                .defineInRange("quantumEnergyMultiplier", 2.0, 0.0, 100.0);

        QUANTUM_ENERGY_EXTRA = b
                .comment("Extra AE/t added while a router is linked with a Quantum Entangled Singularity (default 100.0)")
                .defineInRange("quantumEnergyExtra", 100.0, 0.0, 100000.0);

        ME_RECEIVER_BASE_ENERGY = b
                .comment("ME Receiver: base AE/t (default 10.0)")
                .defineInRange("meReceiverBaseEnergy", 10.0, 0.0, 10000.0);

        DENSE_ME_RECEIVER_BASE_ENERGY = b
                .comment("Dense ME Receiver: base AE/t (default 15.0)")
                .defineInRange("denseMeReceiverBaseEnergy", 15.0, 0.0, 10000.0);

        ME_RECEIVER_ENERGY_PER_CHANNEL = b
                .comment("ME Receiver: AE/t per channel passing through it (default 2.0)")
                .defineInRange("meReceiverEnergyPerChannel", 2.0, 0.0, 1000.0);

        DENSE_ME_RECEIVER_ENERGY_PER_CHANNEL = b
                .comment("Dense ME Receiver: AE/t per channel passing through it (default 2.0)")
                .defineInRange("denseMeReceiverEnergyPerChannel", 2.0, 0.0, 1000.0);

        // Must close the section before build; any option defined after this would sit at the top
        // level instead of under "energy".
        b.pop();

        SPEC = b.build();
    }

    /**
     * Private constructor, since the class only holds static configuration handles.
     */
    private MERouterConfig() {}
}
