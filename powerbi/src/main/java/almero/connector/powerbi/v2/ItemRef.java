/*
 * Identifies a Power BI report or dataset, optionally down to a dataset field, and converts
 * between that reference and the connector's generic identifier and inventory types. parse turns
 * an identifier's key/value properties into a reference and checks their count against the item
 * type. toItemIdentifier writes the same keys back, and toItemInventory pairs that identifier with
 * a label built from display names. Instances are immutable and are made only through Builder,
 * whose three build methods each require a different set of fields.
 */
package almero.connector.powerbi.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;
import almero.connector.common.LabelIdentifier;
import almero.connector.commons.itemidentifier.InvalidItemIdentifierException;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.StringUtil;

public class ItemRef {

  private static final SimpleLogger log = SimpleLogger.of(ItemRef.class);

  @NotNull
  private final String workspaceId;
  @NotNull
  private final ItemType type;
  @NotNull
  private final String id;
  @NotNull
  private final String workspaceName;
  @NotNull
  private final String itemName;
  /**
   * Used only in the inventory label, and left out of equals and hashCode.
   */
  @Nullable
  private final String semanticModelName;
  /**
   * Written as field_key in the identifier, only for datasets and only when non-empty.
   */
  @Nullable
  private final String fieldName;

  private ItemRef(Builder builder) {
    workspaceId = builder.workspaceId;
    id = builder.id;
    type = builder.type;
    workspaceName = builder.workspaceName;
    itemName = builder.itemName;
    semanticModelName = builder.semanticModelName;
    fieldName = builder.fieldName;
  }

  public static ItemRef parse(TracingContext ctx, ItemIdentifier itemIdentifier) {
    // Collectors.toMap throws IllegalStateException when the same key appears twice, so duplicate
    // properties fail here before any of the checks below.
    Map<String, String> identificationProperties = itemIdentifier.getIdentificationProperties().stream().collect(Collectors.toMap(IdentificationProperty::getKey, IdentificationProperty::getValue));

    // The empty and under-three checks log their own event names. They run ahead of the exact-size
    // check further down, which would also reject these maps.
    if (identificationProperties.isEmpty()) {
      throw log.entry("powerbi_empty_identification_properties")
        .context(ctx)
        .with("identification_properties", identificationProperties)
        .exception(InvalidItemIdentifierException::new);
    }
    if (identificationProperties.size() < 3) {
      throw log.entry("powerbi_identification_properties_should_have_at_least_three_properties")
        .context(ctx)
        .with("identification_properties", identificationProperties)
        .exception(InvalidItemIdentifierException::new);
    }

    String typeProperty = identificationProperties.get("type");
    final ItemType itemType;
    try {
      // Locale.ROOT keeps the upper-casing independent of the default locale, so "dataset" maps to
      // DATASET. An unknown name makes valueOf throw IllegalArgumentException, which is rethrown
      // as InvalidItemIdentifierException.
      itemType = ItemType.valueOf(typeProperty.toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException e) {
      throw log.entry("powerbi_type_property_unknown_item_type")
        .context(ctx)
        .with("type", typeProperty)
        .with("identification_properties", identificationProperties)
        .exception(e, InvalidItemIdentifierException::new);
    }

    // Datasets need exactly four properties (workspace_id, type, id, dataset_name) and other types
    // exactly three. For example, a report with a fourth key passes the earlier checks but fails
    // here.
    if (ItemType.DATASET.equals(itemType)) {
      checkSegments(ctx, identificationProperties, itemType, 4);
    } else {
      checkSegments(ctx, identificationProperties, itemType, 3);
    }

    // Only identifier keys are read, and workspace and semantic model names are not among them.
    // The result is therefore built with buildExtractionRef, which does not require those names.
    Builder builder = ItemRef.builder()
      .workspaceId(identificationProperties.get("workspace_id"))
      .type(itemType)
      .id(identificationProperties.get("id"));

    if (ItemType.DATASET.equals(itemType)) {
      builder.itemName(identificationProperties.get("dataset_name"));
    }

    return builder.buildExtractionRef();
  }

  private static void checkSegments(TracingContext ctx, Map<String, String> identificationProperties, ItemType type, int expectedLength) {
    if (identificationProperties.size() != expectedLength) {
      throw log.entry("powerbi_item_identifier_unexpected_size")
        .context(ctx)
        .with("item_type", type)
        .with("identification_properties", identificationProperties)
        .with("expected_length", expectedLength)
        .exception(InvalidItemIdentifierException::new);
    }
  }

  @NotNull
  public String getWorkspaceId() {
    return workspaceId;
  }

  @NotNull
  public String getId() {
    return id;
  }

  @NotNull
  public ItemType getType() {
    return type;
  }

  @NotNull
  public String getItemName() {
    return itemName;
  }

  /**
   * Properties are written in the order workspace_id, type, id, then dataset_name for datasets,
   * using the key names parse reads. The type is lower-cased here, so parse's upper-casing maps it
   * back to the enum constant.
   */
  public ItemIdentifier toItemIdentifier() {
    List<IdentificationProperty> identificationProperties = new ArrayList<>();
    identificationProperties.add(IdentificationProperty.of("workspace_id", workspaceId));
    identificationProperties.add(IdentificationProperty.of("type", type.name().toLowerCase(Locale.ROOT)));
    identificationProperties.add(IdentificationProperty.of("id", id));
    if (ItemType.DATASET.equals(type)) {
      identificationProperties.add(IdentificationProperty.of("dataset_name", itemName));
      if (StringUtil.nonEmpty(fieldName)) {
        identificationProperties.add(IdentificationProperty.of("field_key", fieldName));
      }
    }
    return ItemIdentifier.of(identificationProperties);
  }

  public ItemInventory toItemInventory() {
    return ItemInventory.of(toItemIdentifier(), toLabelIdentifier());
  }

  private LabelIdentifier toLabelIdentifier() {

    // The semantic_model_name entry is added only when the name is non-null and non-empty, and it
    // sits between type and name. The type uses the inventory label, so a dataset is labelled
    // "datasets".
    return LabelIdentifier.of(
      Optional.ofNullable(semanticModelName)
        .filter(StringUtil::nonEmpty)
        .map(semanticModelNameFound -> IdentificationProperty.of("semantic_model_name", semanticModelNameFound))
        .map(idSemantic -> List.of(
          IdentificationProperty.of("workspace_name", workspaceName),
          IdentificationProperty.of("type", type.getInventoryLabel()),
          idSemantic,
          IdentificationProperty.of("name", itemName)
        ))
        .orElse(List.of(
          IdentificationProperty.of("workspace_name", workspaceName),
          IdentificationProperty.of("type", type.getInventoryLabel()),
          IdentificationProperty.of("name", itemName))
        )
    );
  }

  /**
   * Compares every field except semanticModelName, so two refs that differ only in that name are
   * equal. hashCode uses the same fields to stay consistent with equals.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ItemRef itemRef = (ItemRef) o;
    return Objects.equals(workspaceId, itemRef.workspaceId) && type == itemRef.type && Objects.equals(id, itemRef.id) && Objects.equals(workspaceName, itemRef.workspaceName) && Objects.equals(itemName, itemRef.itemName) && Objects.equals(fieldName, itemRef.fieldName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(workspaceId, type, id, workspaceName, itemName, fieldName);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", ItemRef.class.getSimpleName() + "[", "]")
      .add("workspaceId='" + workspaceId + "'")
      .add("type=" + type)
      .add("id='" + id + "'")
      .add("workspaceName='" + workspaceName + "'")
      .add("itemName='" + itemName + "'")
      .add("fieldName='" + fieldName + "'")
      .toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Setters accept anything without checks. Each build method validates only the fields its kind
   * of reference needs, and Objects.requireNonNull throws NullPointerException for a missing one.
   */
  public static class Builder {
    private String workspaceId;
    private ItemType type;
    private String id;
    private String workspaceName;
    private String itemName;
    private String fieldName;
    private String semanticModelName;

    public Builder workspaceId(String workspaceId) {
      this.workspaceId = workspaceId;
      return this;
    }

    public Builder workspaceName(String workspaceName) {
      this.workspaceName = workspaceName;
      return this;
    }

    public Builder itemName(String itemName) {
      this.itemName = itemName;
      return this;
    }

    public Builder semanticModelName(String semanticModelName) {
      this.semanticModelName = semanticModelName;
      return this;
    }

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder type(ItemType type) {
      this.type = type;
      return this;
    }

    public Builder fieldName(String fieldName) {
      this.fieldName = fieldName;
      return this;
    }

    /**
     * Builds references derived from identifiers. Dataset references also need the item name,
     * because toItemIdentifier writes it as dataset_name.
     */
    public ItemRef buildExtractionRef() {
      Objects.requireNonNull(workspaceId);
      Objects.requireNonNull(type);
      Objects.requireNonNull(id);
      if (ItemType.DATASET.equals(type)) {
        Objects.requireNonNull(itemName);
      }
      return new ItemRef(this);
    }

    /**
     * Also requires the workspace and item names that the inventory label shows. The semantic
     * model and field names stay optional.
     */
    public ItemRef buildInventoryRef() {
      Objects.requireNonNull(workspaceId);
      Objects.requireNonNull(type);
      Objects.requireNonNull(id);
      Objects.requireNonNull(workspaceName);
      Objects.requireNonNull(itemName);
      return new ItemRef(this);
    }

    public ItemRef buildFieldRef() {
      // The type check runs first, so a null type raises IllegalStateException rather than
      // NullPointerException.
      if (!ItemType.DATASET.equals(type)) {
        throw new IllegalStateException("Build ref field is only available for dataset type");
      }
      Objects.requireNonNull(workspaceId);
      Objects.requireNonNull(type);
      Objects.requireNonNull(id);
      Objects.requireNonNull(itemName);
      Objects.requireNonNull(fieldName);
      return new ItemRef(this);
    }
  }
}
