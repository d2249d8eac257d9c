package com.dalnefen.merlin.client.m5InputUI;

import java.util.prefs.Preferences;

/**
 * Wraps the preferences related to the Send to Merlin service.
 */
public class MOMCSendToMerlinPrefs
{
  /**
   * The property name used to indicate whether files should be sent to Merlin
   * individually.
   */
  public static final String SEND_INDIVIDUAL_FILES_PROP =
    "sendIndividualFiles";

  /**
   * Property name used to specify the name of the selected or default input
   * queue.
   */
  public static final String INPUT_QUEUE_NAME_PROP =
    "inputQueueName";

  /**
   * Property used to specify the trax assignment id.
   */
  public static final String TRAXID_PROP =
    "traxid";

  public MOMCSendToMerlinPrefs(Preferences sendPrefsRoot)
  {
    super();
    _init(sendPrefsRoot);
  }

  public Preferences getPreferences()
  {
    return _prefsNode;
  }

  public boolean shouldSendFilesIndividually()
  {
    // Defaults to sending as a single entry when nothing is stored.
    return getPreferences().getBoolean(SEND_INDIVIDUAL_FILES_PROP, false);
  }

  public void setSendFilesIndividually(boolean flag)
  {
    getPreferences().putBoolean(SEND_INDIVIDUAL_FILES_PROP, flag);
  }

  public String getInputQueueName()
  {
    return getPreferences().get(INPUT_QUEUE_NAME_PROP, null);

  }

  public void setInputQueueName(String queueName)
  {
    // A null name removes the key, since Preferences.put does not accept null values.
    if (queueName != null)
      getPreferences().put(INPUT_QUEUE_NAME_PROP, queueName);
    else
      getPreferences().remove(INPUT_QUEUE_NAME_PROP);
  }

  public String getTraxID()
  {
    return getPreferences().get(TRAXID_PROP, null);

  }

  public void setTraxID(String id)
  {
    // As with the queue name, null removes the stored id rather than storing it.
    if (id != null)
      getPreferences().put(TRAXID_PROP, id);
    else
      getPreferences().remove(TRAXID_PROP);
  }

  private void _init(Preferences sendPrefsRoot)
  {
    _prefsNode = sendPrefsRoot;
  }

  private Preferences _prefsNode;

}
