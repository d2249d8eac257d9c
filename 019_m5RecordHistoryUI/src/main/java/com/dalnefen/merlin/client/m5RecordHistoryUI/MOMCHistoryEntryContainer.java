/*
 * Shows one record history entry as a row of two icon labels and two date labels, and keeps the
 * row in step with the entry through a property change listener. setReorderableItem swaps the
 * entry: it detaches the listener from the previous entry and blanks the labels, then fills them
 * from the new entry and attaches the listener. After that, each property change refreshes only
 * the labels tied to that property. The labels are created lazily by their getters and added with
 * a null layout manager, so their bounds have to be set explicitly rather than by a Swing layout.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class MOMCHistoryEntryContainer
    extends MOMCAbstractPicuseEntryContainer
{

// CONSTANTS

public static final String CROPSPEC_FIELD = "cropspec";
public static final String IS_SCHEDULED_FIELD = "scheduled";
public static final String IS_PUBLISHED_FIELD = "printed";
public static final String OUTPUT_FIELD = "exportdate";
public static final String PUBLISHED_FIELD = "printwhen";

protected static final int MIN_SIZE = 0;
protected static final int PREF_SIZE = 2;
protected static final int PADDING = 4;


// ACCESSORS

/** Sets history entry. */
public void setReorderableItem(Object item)
{
  // Captured before the superclass call replaces the item, so the listener can still be removed
  // from the entry being replaced.
  MOMCRecordHistoryInterface oldEntry = this.getHistoryEntry();
  super.setReorderableItem(item);
  MOMCRecordHistoryInterface entry = (MOMCRecordHistoryInterface)item;
  // Identity comparison: passing the entry that is already shown changes nothing here, so the
  // listener is not registered twice on the same entry.
  if( entry != oldEntry )
  {
    if( oldEntry != null )
    {
      oldEntry.removePropertyChangeListener(_propListener);
      // Blanking every label first means that switching to a null entry leaves an empty row
      // instead of stale values.
      this.getCroppedIconLabel().setIcon(null);
      this.getPublishedOrScheduledIconLabel().setIcon(null);
      this.getPublishedDateLabel().setText("");
      this.getOutputDateLabel().setText("");
    }
    if( entry != null )
    {
      // The labels are filled before the listener is attached, so the row is complete before any
      // change event can reach it.
      this.updateDates(entry);
      this.updatePublishedOrScheduledIcon(entry);
      this.updateCroppedIcon(entry);
      entry.addPropertyChangeListener(_propListener);
    }
  }
}

public JLabel getPublishedDateLabel()
{
  // Created and styled on the first call only; every later call returns the same label, so it is
  // added to the container once.
  if( _pubDateLabel == null )
  {
    _pubDateLabel = new JLabel();
    this.configureLabel(_pubDateLabel);
  }
  return _pubDateLabel;
}

public JLabel getOutputDateLabel()
{
  if( _outDateLabel == null )
  {
    _outDateLabel = new JLabel();
    this.configureLabel(_outDateLabel);
  }
  return _outDateLabel;
}

public JLabel getPublishedOrScheduledIconLabel()
{
  if( _pubIconLabel == null )
  {
    _pubIconLabel = new JLabel();
    this.configureIconLabel(_pubIconLabel);
  }
  return _pubIconLabel;
}

public JLabel getCroppedIconLabel()
{
  if( _croppedIconLabel == null )
  {
    _croppedIconLabel = new JLabel();
    this.configureIconLabel(_croppedIconLabel);
  }
  return _croppedIconLabel;
}

public Icon getCroppedIcon()
{ return _croppedIcon; }

public void setCroppedIcon(Icon icon)
{
  _croppedIcon = icon;
}

public Icon getPublishedIcon()
{ return _pubIcon; }

public void setPublishedIcon(Icon icon)
{
  _pubIcon = icon;
}

public Icon getScheduledIcon()
{ return _scheduledIcon; }

public void setScheduledIcon(Icon icon)
{
  _scheduledIcon = icon;
}

/** Returns the last fixed-size component to be counted for doing layout. */
public JComponent getLastFixedSizeComponentForLayout()
{ return this.getCroppedIconLabel(); }

/** Registers this container in the style system, such that it is styled
 * according to the "panel.reorderableitem.historyentry" style. */
public void configureStyle()
{
  MOStyleInterface style = null;
  try
  {
    // If the style lookup throws, the trace is printed and the container is never added to any
    // style, so it keeps its default look.
    style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.reorderableitem." +
     "historyentry");
    style.addComponent(this);
  }
  catch( MOStyleException se )
  { se.printStackTrace(); }
}

public void setForeground(Color color)
{
  super.setForeground(color);
}


// PRIVATE ACCESSORS

private boolean _didLayout;
private Icon _croppedIcon,_pubIcon,_scheduledIcon;
private JLabel _croppedIconLabel,_outDateLabel,_pubIconLabel,_pubDateLabel;
private _EntryPropertyChangeListener _propListener;


// ACTIONS

public MOMCHistoryEntryContainer(MOMCRecordHistoryInterface entry)
{
  super();
  // _init must run before setReorderableItem, because _init creates the listener that
  // setReorderableItem registers on the entry.
  this._init();
  this.setReorderableItem(entry);
}

protected void addDefaultComponents()
{
  // The two icon labels are added before the date labels, and the cropped icon label is the one
  // reported as the last fixed-size component, so everything after it is a date label.
  this.add(this.getPublishedOrScheduledIconLabel());
  this.add(this.getCroppedIconLabel());
  this.add(this.getPublishedDateLabel());
  this.add(this.getOutputDateLabel());
  this.invalidate();
  this.validate();
}

protected void configureIconLabel(JLabel label)
{
  label.setForeground(null);
  label.setFocusable(false);
  label.setHorizontalAlignment(JLabel.CENTER);
  // Both icon labels reserve a 16x16 slot, even when their icon is null.
  label.setPreferredSize(new Dimension(16,16));
}

protected void updateCroppedIcon(MOMCRecordHistoryInterface entry)
{
  Icon icon = null;
  // When the entry is not cropped the icon stays null, which clears the label; if setCroppedIcon
  // was never called the label stays blank even for a cropped entry.
  if( entry.isCropped() )
  { icon = this.getCroppedIcon(); }
  this.getCroppedIconLabel().setIcon(icon);
}

protected void updateDates(MOMCRecordHistoryInterface entry)
{
  // Both texts start as the empty string, so a null entry blanks both date labels.
  String pubText = "",outText = pubText;
  if( entry != null )
  {
    pubText = this.formatDateForField(entry,PUBLISHED_FIELD);
    outText = this.formatDateForField(entry,OUTPUT_FIELD);
  }
  this.getPublishedDateLabel().setText(pubText);
  this.getOutputDateLabel().setText(outText);
}

protected void updatePublishedOrScheduledIcon(MOMCRecordHistoryInterface
 entry)
{
  Icon icon = null;
  // Published takes priority: a published entry gets the published icon and a plain date; an
  // unpublished but scheduled entry gets the scheduled icon and an italic date; an entry that is
  // neither gets no icon and a plain date.
  int fontStyle = Font.PLAIN;
boolean isPublished = entry.isPublished();
  if( isPublished )
  { icon = this.getPublishedIcon(); }
  else
  {
boolean isScheduled = entry.isScheduled();
    if( isScheduled )
    {
      icon = this.getScheduledIcon();
      fontStyle = Font.ITALIC;
    }
  }
JLabel dateLabel = this.getPublishedDateLabel();
  // Deriving from the current font changes only the style, and it switches back to plain once the
  // entry is no longer scheduled.
  dateLabel.setFont(dateLabel.getFont().deriveFont(fontStyle));
  this.getPublishedOrScheduledIconLabel().setIcon(icon);
}


// AGENTS

private class _EntryPropertyChangeListener
  implements PropertyChangeListener
{

public void propertyChange(PropertyChangeEvent event)
{
String prop = event.getPropertyName();
MOMCRecordHistoryInterface entry = MOMCHistoryEntryContainer.this
 .getHistoryEntry();
  // Property names match without regard to case, and any other property is ignored; the entry is
  // read from the container rather than from the event source.
  if( prop.equalsIgnoreCase(IS_PUBLISHED_FIELD) ||
   prop.equalsIgnoreCase(IS_SCHEDULED_FIELD) )
  { MOMCHistoryEntryContainer.this.updatePublishedOrScheduledIcon(entry); }
  else if( prop.equalsIgnoreCase(CROPSPEC_FIELD) )
  { MOMCHistoryEntryContainer.this.updateCroppedIcon(entry); }
  else if( prop.equalsIgnoreCase(PUBLISHED_FIELD) ||
   prop.equalsIgnoreCase(OUTPUT_FIELD) )
  { MOMCHistoryEntryContainer.this.updateDates(entry); }
}

}


// SUPPORT

private void _init()
{
  _propListener = new _EntryPropertyChangeListener();
  this.setOpaque(true);
  // A null layout manager means no Swing layout places the labels.
  this.setLayout(null);
  this.addDefaultComponents();
}

}
