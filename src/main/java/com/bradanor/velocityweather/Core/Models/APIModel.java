package com.bradanor.velocityweather.Core.Models;

import java.io.Serializable;

/**
 * Base of every model and list the API returns.
 */
public abstract class APIModel implements Serializable
{
}
