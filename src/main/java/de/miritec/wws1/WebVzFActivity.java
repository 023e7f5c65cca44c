package de.miritec.wws1;

/**
 * The webinar page of MenuActivity's entry 8: HTMLActivity under its own name (extras customer,
 * color, title, url).
 */
public class WebVzFActivity extends HTMLActivity {
}
