package zenlavel.control;

/**
 * A representation of a clickable area with text. This form object
 * is drawn and edited like an ordinary button.
 */
public class RepeatButton extends Button
{
}
