// Stand-in for Minecraft: the network connection a packet arrived on; the stand-in host has no real socket.
package net.minecraft.network;

public class Connection {
}
