/*
 * Declares the property definitions the connector uses for Power BI items and exposes all of them
 * as one set.
 */
package almero.connector.powerbi.v2;

import java.util.Set;

import almero.connector.property.CommonPropertyDefinitions;
import almero.connector.property.InstantPropertyDefinition;
import almero.connector.property.LongTextPropertyDefinition;
import almero.connector.property.PropertyDefinition;
import almero.connector.property.StringPropertyDefinition;
import almero.connector.property.UrlPropertyDefinition;

/**
 * Metadata for all the PowerBI property definitions.
 */
public class PowerBiMetadata {

  public static final StringPropertyDefinition REPORT_TYPE = new StringPropertyDefinition("Report Type");
  public static final UrlPropertyDefinition WORKSPACE_URL = new UrlPropertyDefinition("Workspace");
  /**
   * Reuses the common access URL definition instead of declaring a connector-specific one.
   */
  public static final UrlPropertyDefinition REPORT_URL = CommonPropertyDefinitions.ACCESS_URL;
  public static final UrlPropertyDefinition SEMANTIC_MODEL_URL = new UrlPropertyDefinition("Semantic Model");
  public static final UrlPropertyDefinition APPLICATION_URL = new UrlPropertyDefinition("Application Model");

  public static final StringPropertyDefinition ENDORSEMENT = new StringPropertyDefinition("Endorsement");
  public static final StringPropertyDefinition CERTIFIED_BY = new StringPropertyDefinition("Certified By");

  public static final StringPropertyDefinition CREATED_BY = new StringPropertyDefinition("Created By");
  public static final StringPropertyDefinition MODIFIED_BY = new StringPropertyDefinition("Modified By");
  /**
   * The creation and modification dates are instant-typed, while who created or modified the item
   * is a plain string.
   */
  public static final InstantPropertyDefinition CREATION_DATE = new InstantPropertyDefinition("Creation Date");
  public static final InstantPropertyDefinition MODIFIED_DATE = new InstantPropertyDefinition("Modified Date");

  public static final StringPropertyDefinition PAGE_LIST = new StringPropertyDefinition("Pages");
  public static final StringPropertyDefinition EXPRESSION = new StringPropertyDefinition("Expression");
  /**
   * The only long-text definition here; all others are string, URL or instant definitions.
   */
  public static final LongTextPropertyDefinition POWER_QUERY = new LongTextPropertyDefinition("Power Query");
  public static final StringPropertyDefinition TYPE = new StringPropertyDefinition("Type");

  private PowerBiMetadata() {
  }

  /**
   * Returns every constant declared above, fifteen in all, and a new constant is included only if
   * it is also added here. Set.of gives an immutable set with no defined iteration order. It
   * throws IllegalArgumentException if the same definition is listed twice.
   */
  public static Set<PropertyDefinition> propertyDefinitionSet() {
    return Set.of(
      REPORT_TYPE,
      WORKSPACE_URL,
      REPORT_URL,
      SEMANTIC_MODEL_URL,
      APPLICATION_URL,
      ENDORSEMENT,
      CERTIFIED_BY,
      CREATED_BY,
      MODIFIED_BY,
      CREATION_DATE,
      MODIFIED_DATE,
      PAGE_LIST,
      EXPRESSION,
      POWER_QUERY,
      TYPE
    );
  }
}
