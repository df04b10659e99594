package com.syvotra.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Base64 text over the server's own byte form of items, for the clan chest and banner columns.
 */
public final class ItemSerializer {
    private ItemSerializer() {}

    /**
     * Writes the slot count, then for each slot the length of the item's bytes and the bytes; an
     * empty slot is written as length -1, since the server cannot serialize air.
     */
    public static String toBase64(Inventory inventory) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // The slot count goes first so fromBase64 can size the inventory before reading slots;
            // a 27-slot chest writes 27, then 27 lengths.
            out.writeInt(inventory.getSize());
            for (int i = 0; i < inventory.getSize(); i++) {
                ItemStack item = inventory.getItem(i);
                if (item == null || item.getType() == Material.AIR) {
                    out.writeInt(-1);
                } else {
                    byte[] data = item.serializeAsBytes();
                    out.writeInt(data.length);
                    out.write(data);
                }
            }
        } catch (IOException e) {
            // Writing to memory does not fail; the stream API declares it anyway.
            throw new UncheckedIOException(e);
        }
        // Encoded after the try block, so the DataOutputStream has been closed and flushed before
        // its bytes are read.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** Reads what toBase64 wrote into a holder-less inventory of the stored size. */
    public static Inventory fromBase64(String data, String title) throws IOException {
        // Bad Base64 throws IllegalArgumentException from decode, not IOException; data cut short
        // ends in EOFException from readInt or readFully.
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            int size = in.readInt();
            // A null holder gives an inventory tied to no block or entity; Bukkit only accepts a
            // chest size that is a multiple of nine.
            Inventory inventory = Bukkit.createInventory(null, size, Component.text(title));
            for (int i = 0; i < size; i++) {
                int length = in.readInt();
                // Any negative length counts as an empty slot and leaves it unset.
                if (length < 0)
                    continue;
                byte[] item = new byte[length];
                in.readFully(item);
                inventory.setItem(i, ItemStack.deserializeBytes(item));
            }
            return inventory;
        }
    }

    /**
     * A single item without a length prefix, so this form and toBase64's cannot be read by each
     * other's decoder.
     */
    public static String itemStackToBase64(ItemStack item) {
        return Base64.getEncoder().encodeToString(item.serializeAsBytes());
    }

    public static ItemStack itemStackFromBase64(String data) {
        return ItemStack.deserializeBytes(Base64.getDecoder().decode(data));
    }
}
