/*
 * Holds one job's id, internal name and numeric state, with all fields final. The display name is
 * worked out once in the constructor by passing the internal name through
 * Tools.handlePlaceholders.
 */
package de.cyridex.smartvisu.data;

import de.cyridex.smartvisu.Tools;

public class JobStatus {
  public JobStatus(String id, String internalName, int state) {
    this.id = id;
    this.state = state;
    this.internalName = internalName;
    this.name = Tools.handlePlaceholders(this.internalName);
  }

  public String getId() {
    return this.id;
  }

  public String getInternalName() {
    return this.internalName;
  }

  public String getName() {
    return this.name;
  }

  public int getState() {
    return this.state;
  }

  private final String id;
  private final String internalName;
  private final String name;
  private final int state;
}
