// Stand-in for the Paper API's org.bukkit.inventory.ItemStack: a material, an amount and item meta, with
// Paper's byte form (serializeAsBytes / deserializeBytes) written for real.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private static final int FORMAT = 1;
    private static final LegacyComponentSerializer TEXT = LegacyComponentSerializer.legacySection();

    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /**
     * The value is kept in its own field and never reaches the meta, whereas Bukkit writes it into
     * the item's Damageable meta as damage.
     */
    @Deprecated
    public void setDurability(short durability) { this.durability = durability; }

    /** A copy of the meta (change it, then setItemMeta); null for AIR, which holds none. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean hasItemMeta() { return meta != null && !meta.equals(new ItemMeta()); }

    /**
     * Always returns true here, even for AIR; Bukkit returns false when the meta does not apply to
     * the item's material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** Same item apart from the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.durability == durability
                && Objects.equals(other.getItemMeta(), getItemMeta());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack i && i.amount == amount && isSimilar(i);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, getItemMeta());
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }

    /** Material, amount, display name, lore and custom model data as bytes (names as §-coded text). */
    public byte[] serializeAsBytes() {
        // This is not Paper's NBT form: only the fields below are written, so durability and any
        // other data are dropped, and bytes from either side cannot be read by the other.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            ItemMeta m = getItemMeta();
            out.writeInt(FORMAT);
            out.writeUTF(type.name());
            out.writeInt(amount);
            boolean named = m != null && m.hasDisplayName();
            out.writeBoolean(named);
            if (named) out.writeUTF(TEXT.serialize(m.displayName()));
            List<Component> lore = m != null && m.hasLore() ? m.lore() : List.of();
            out.writeInt(lore.size());
            for (Component line : lore) out.writeUTF(TEXT.serialize(line));
            boolean model = m != null && m.hasCustomModelData();
            out.writeBoolean(model);
            if (model) out.writeInt(m.getCustomModelData());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** Reads what serializeAsBytes wrote; bad data throws IllegalArgumentException. */
    public static ItemStack deserializeBytes(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            if (in.readInt() != FORMAT) throw new IllegalArgumentException("Unknown item format");
            ItemStack item = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
            ItemMeta m = item.getItemMeta();
            if (in.readBoolean()) m.displayName(TEXT.deserialize(in.readUTF()));
            int lines = in.readInt();
            if (lines > 0) {
                List<Component> lore = new ArrayList<>();
                for (int i = 0; i < lines; i++) lore.add(TEXT.deserialize(in.readUTF()));
                m.lore(lore);
            }
            if (in.readBoolean()) m.setCustomModelData(in.readInt());
            if (m != null) item.setItemMeta(m);
            return item;
        } catch (IOException e) {
            throw new IllegalArgumentException("Corrupt item data", e);
        }
    }
}
