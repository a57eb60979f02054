/*
 * Registers the ownership attachment type under the merouter namespace. It also offers a lookup
 * that hands the attachment out only for block entities that are in a level and act as ME grid
 * node hosts.
 */
package com.valtatia.merouter.attachment;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IInWorldGridNodeHost;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    private ModAttachments() {}

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "merouter");

    public static final Supplier<AttachmentType<MeRouterOwnership>> ME_ROUTER_OWNERSHIP = ATTACHMENT_TYPES.register(
            "me_router_ownership", () -> AttachmentType.builder(MeRouterOwnership::new).build());

    @Nullable
    public static IMeRouterOwnership getOwnership(@Nullable BlockEntity be) {
        if (be == null || be.getLevel() == null) {
            return null;
        }
        var level = be.getLevel();
        // A block entity that is not itself a host still qualifies when GridHelper finds a node
        // host at its position; only a failed lookup returns null.
        if (!(be instanceof IInWorldGridNodeHost)) {
            var host = GridHelper.getNodeHost(level, be.getBlockPos());
            if (host == null) {
                return null;
            }
        }
        // On first access, getData creates a fresh, unclaimed MeRouterOwnership.
        return be.getData(ME_ROUTER_OWNERSHIP);
    }
}
