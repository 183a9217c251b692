package com.elrinix.planningcenteronline.whatsnew

/**
 * Base of the per-release "What's new" processors (WhatsNewProcessor_5_7_0, ...). A release's
 * processor subclasses it and implements WhatsNewProcessor.
 */
abstract class BaseWhatsNewProcessor
