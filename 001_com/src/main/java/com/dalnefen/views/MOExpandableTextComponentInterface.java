package com.dalnefen.views;

import java.awt.Color;
import java.awt.Insets;

/**
 * Defines support required in order to render a component that
 * has the ability to expand in order to accommodate display
 * of the full value.
 */
public interface MOExpandableTextComponentInterface
{
  public String getName();

  /**
   * Implementations may show the name in place of an empty value.
   */
  public void setName(String name);

  /**
   * Returns {@link boolean} indicating whether this value-supplying source
   * is actually showing its name field rather than a value. If true,
   * the value should be rendered in the same color as its name. This will be
   * false in interactive (established) views, and it will be false in
   * non-interactive (rollover) views if the name is empty.
   * 
   * @return {@link boolean} indicating currently showing its name.
   */
  public boolean isShowingName();
  
  /**
   * Returns {@link boolean} indicating whether the value-supplying source
   * should display its name instead of its text value.
   * This will tyically be true in non-interactive (rollover) views if the
   * text value is empty and the name not empty.
   * 
   * @return {@link boolean} indicating whether the name should be
   *            shown or not.
   */
  public boolean shouldShowName();

  /**
   * Component editability, which controls the border, the insets and the caret. It is separate
   * from value editability.
   */
  public boolean isEditable();

  /**
   * Implementations may force this to false when the value is not editable.
   */
  public void setEditable(boolean editable);

  /**
   * Returns {@link boolean} indicating whether the value is editable. This
   * concept is different from the concept of whether the component in general
   * is editable or not. This method may return true even when
   * {@link Component.isEditable()} returns false. This is because the
   * component's traditional editing behaviour -- such as whether its border
   * is present, or its insets, or whether the caret is visible -- will not be
   * managed according to value editability but according to component
   * editability. To be very clear: if this method .returns true but
   * {@link Component.isEditable()} returns false, the user cannot do anything
   * to affect the value of the item. However, regardless of
   * {@link Component.isEditable()}'s return value, setting the value will
   * affect an item's given value rather than its name.
   * 
   * @return {@link boolean} indicating whether value is editable.
   *          <b>Default value: </b> true.
   */
  public boolean isValueEditable();
  
  /**
   * Sets {@link boolean} indicating whether the value is editable.
   * <b>Default value: </b> true.
   * 
   * @param valueIsEditable  {@link boolean} indicating whether value is
   *                            editable now.
   */
  public void setValueIsEditable(boolean valueIsEditable);


  /**
   * {@link java.awt.Insets} describing the component's insets must not
   * exceed these values when editing. (Here, "editing" means "actively
   * editing", which means "has focus". In other words, when the
   * component is not editing -- not focussed -- the insets may be any
   * value.) This is necessary in order to build an editing
   * interface that is reasonably robust between L&F styles.
   * 
   * @return  {@link java.awt.Insets} describing the component's insets. May
   *              be null, in which case no insets required.
   */
  public Insets getInsetsWhenEditable();

  /**
   * Returns {@link boolean} whether the instance responds to focus or not.
   * Default value is true.
   * 
   * @return  {@link boolean} reporting whether the instance is 
   *              focusable or not.
   */
  public boolean shouldProcessFocus();

  /**
   * Sets a flag whether the instance should respond to focus events
   * or not.
   * 
   * @param shouldProcess                {@link boolean} true means
   *                                        the instance should process
   *                                        focus events; false means
   *                                        it should not. Defult
   *                                        value for this property is
   *                                        true.
   */
  public void setShouldProcessFocus(boolean shouldProcess);
  
  /**
   * Gets an enabled text color for the component when it's in an interactive
   * mode.
   *
   * @return {@link Color} representing the color of the enabled text in the
   *            interactive state.
   */
  public Color getEnabledTextColor();

  /**
   * Sets an enabled text color for the component when it's in an interactive state.
   * <b>Default value: </b> <code>null</code> (indicating to use the Swing
   * <code>JTextField</code> foreground color.
   *
   * @param enabledTextColor {@link Color} representing the color of the
   *                           enabled text in the interactive state.
   */
  public void setEnabledTextColor(Color enabledTextColor);

  
  /**
   * Gets a disabled text color for the component when it's in a non-interactive
   * mode.
   *
   * @return {@link Color} representing the color of the disabled text in the
   *            non-interactive state.
   */
  public Color getDisabledTextColor();

  /**
   * Sets a disabled text color for the component when it's in a
   * non-interactive state.
   *
   * @param disabledTextColor {@link Color} representing the color of the
   *                           disabled text in the non-interactive state.
   */
  public void setDisabledTextColor(Color disabledTextColor);
  
}
