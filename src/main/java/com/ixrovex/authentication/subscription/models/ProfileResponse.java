package com.ixrovex.authentication.subscription.models;

/**
 * The profile part of the account service's update answer. Nothing reads its fields: it is kept
 * only as the type of UpdateResponse.profileResponse.
 */
public class ProfileResponse {
}
