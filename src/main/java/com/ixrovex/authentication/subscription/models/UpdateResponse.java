/*
 * Plain holder pairing an integer return code, 0 until set, with a ProfileResponse that stays null
 * until setProfileResponse is called; no logic ties the two together.
 */
package com.ixrovex.authentication.subscription.models;

public class UpdateResponse
{

    int returnCode = 0;
    ProfileResponse profileResponse = null;

    public int getReturnCode()
    {
        return returnCode;
    }

    public void setReturnCode(int returnCode)
    {
        this.returnCode = returnCode;
    }


    public ProfileResponse getProfileResponse()
    {
        return profileResponse;
    }

    public void setProfileResponse(ProfileResponse profileResponse)
    {
        this.profileResponse = profileResponse;
    }


}
